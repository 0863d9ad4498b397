package com.wt.meihekou.utils.step.bean

/**
 * One day's step count: the date as TimeUtil writes it (yyyy-MM-dd) and the steps as text.
 */
class StepEntity(var curDate: String, var steps: String)
