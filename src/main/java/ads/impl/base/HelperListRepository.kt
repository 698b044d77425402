/*
 * Builds the help list from six numbered sets of string and drawable resources, found by name at
 * runtime, and emits the list through an Observable.
 */
package ads.impl.base

import android.content.Context
import common.HelpItemData
import io.reactivex.Observable

object HelperListRepository{

    /**
     * The list is loaded when a subscriber arrives and is emitted once, with no onComplete call.
     */
    fun getHelpListData(context : Context) : Observable<List<HelpItemData>> = Observable.create {
        val helpListData = loadHelpListData(context)
        it.onNext(helpListData)
    }

    private fun loadHelpListData(context : Context) : List<HelpItemData>{
        val result = ArrayList<HelpItemData>()
        for(i in 1..6){
            // Resource names come from the index, so i = 3 looks up help_item_3_title,
            // help_item_3_desc and the drawable help_item_3.
            val titleResId = context.resources.getIdentifier("help_item_${i}_title", "string", context.packageName)
            val descResId = context.resources.getIdentifier("help_item_${i}_desc", "string" , context.packageName)
            val iconResId = context.resources.getIdentifier("help_item_$i", "drawable", context.packageName)
            // A missing title gives id 0, and getString then throws; a missing description is
            // allowed and becomes an empty string.
            val title = context.getString(titleResId)
            val desc = if(descResId != 0) context.getString(descResId) else ""
            // The icon id can be 0 when no drawable matches, and it is passed on unchecked.
            result.add(HelpItemData(i, title, desc, iconResId))
        }
        return result
    }

}
