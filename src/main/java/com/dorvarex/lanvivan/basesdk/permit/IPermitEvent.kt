/*
 * Callback contract that receives a PermitEvent together with its PermitValue.
 */
package com.dorvarex.lanvivan.basesdk.permit

interface IPermitEvent {

    fun onPermitEvent(event: PermitEvent, value: PermitValue)

}
