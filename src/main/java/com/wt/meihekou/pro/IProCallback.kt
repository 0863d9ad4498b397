/*
 * Empty marker interface with no members for callers to implement.
 */
package com.wt.meihekou.pro

interface IProCallback {

}
