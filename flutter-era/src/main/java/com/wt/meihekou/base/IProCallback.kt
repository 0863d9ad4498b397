package com.wt.meihekou.base

/**
 * Marker type with no members; IRequestCallback extends it so request callbacks share one
 * supertype.
 */
interface IProCallback {
}
