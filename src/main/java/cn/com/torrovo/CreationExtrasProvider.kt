/*
 * Supplies ViewModel creation extras, using the given provider when present and otherwise the host
 * activity's default extras.
 */
package cn.com.torrovo

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProvider(
    private val provider: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    override fun invoke() =
        provider?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
