/*
 * Predicate that returns true only for HomeCell.Folder instances.
 */
package com.elmedor.korelauncher.ui.home

public object HomeScreenKtContentLambda562Lambda487Filter : Function1<Any?, Boolean> {
  override fun invoke(obj: Any?): Boolean = obj is HomeCell.Folder

}
