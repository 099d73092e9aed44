/*
 * Predicate that returns true only for HomeCell.App instances.
 */
package com.elmedor.korelauncher.ui.home

public object HomeScreenKtContentLambda562Lambda416Filter : Function1<Any?, Boolean> {
  override fun invoke(obj: Any?): Boolean = obj is HomeCell.App

}
