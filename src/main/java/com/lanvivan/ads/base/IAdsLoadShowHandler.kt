package com.lanvivan.ads.base

/**
 * ad load show handler combine ad load handler and ad show handler
 *
 */
interface IAdsLoadShowHandler : IAdsLoadHandler, IAdsShowHandler
