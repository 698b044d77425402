/*
 * Forwards a game-detail request from a GameHomeFragment to its child tab tagged "Assist", and
 * does nothing when that child is missing or is not a HomeAssistTabFragment.
 */
package com.dorvarex.lanvivan.navigation

import com.dorvarex.lanvivan.home.ui.GameHomeFragment
import com.dorvarex.lanvivan.home.ui.HomeAssistTabFragment

fun goAssistGameDetail(fragment: GameHomeFragment, id: String) {
    openAssistTab(fragment, id)
}

private fun openAssistTab(fragment: GameHomeFragment, id: String) {
    val f = fragment.childFragmentManager.findFragmentByTag("Assist")
    if (f is HomeAssistTabFragment) {
        f.goGameDetail(id)
    }
}
