/*
 * Predicate that returns true only for HomeCell.Stack instances.
 */
package com.elmedor.korelauncher.ui.home

public object HomeScreenKtContentLambda562Lambda551Filter : Function1<Any?, Boolean> {
  override fun invoke(obj: Any?): Boolean = obj is HomeCell.Stack

}
