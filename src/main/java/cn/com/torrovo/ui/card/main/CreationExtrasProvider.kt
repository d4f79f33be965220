/*
 * Supplies the CreationExtras for a view model lookup. It returns the producer's result when there
 * is a producer and that result is non-null; otherwise it returns the activity's default extras.
 */
package cn.com.torrovo.ui.card.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class CreationExtrasProvider(
    @JvmField val extrasProducer: Function0<*>?,
    @JvmField val activity: ComponentActivity
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        val producer = extrasProducer
        var extras: CreationExtras?
        if (producer != null) {
            // A null from the producer falls through to the defaults instead of being returned.
            extras = producer.invoke() as CreationExtras?
            if (extras != null) {
                return extras
            }
        }
        extras = activity.defaultViewModelCreationExtras
        return extras
    }
}
