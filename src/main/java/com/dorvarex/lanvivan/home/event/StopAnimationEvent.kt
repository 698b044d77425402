/*
 * Declares an empty class that carries no data and defines no behavior.
 */
package com.dorvarex.lanvivan.home.event

class StopAnimationEvent {
}
