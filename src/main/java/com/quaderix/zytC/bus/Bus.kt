/*
 * Names the app's LiveEventBus channels and offers an untyped post for any key.
 */
package com.quaderix.zytC.bus

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable
import com.quaderix.zytC.Constant

/**
 * The app's events on LiveEventBus.
 */
object Bus {
    /**
     * A teacher was subscribed or unsubscribed somewhere; screens showing the state refresh.
     */
    val SUBSCRIBE_STATUS_CHANGE: Observable<Boolean>
        get() = LiveEventBus.get(Constant.EVENT_SUBSCRIBE_STATUS_CHANGE, Boolean::class.javaObjectType)

    fun post(key: String, value: Any) {
        // The value is posted as Any, so observers of this key receive whatever type the caller
        // sends.
        LiveEventBus.get(key, Any::class.java).post(value)
    }
}
