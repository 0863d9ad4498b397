package com.wt.meihekou.pro

import com.valtavia.library.base.IBaseView

/**
 * 业务基类视图View
 */

interface IProView : IBaseView
