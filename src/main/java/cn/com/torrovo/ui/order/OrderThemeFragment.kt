/*
 * Fixes the binding and view model types of OrderThemeFragmentMain for this order screen.
 */
package cn.com.torrovo.ui.order

import cn.com.torrovo.trade.viewmodel.OrderThemeViewModel
import unnamed.FragmentOrderThemeBinding

class OrderThemeFragment : OrderThemeFragmentMain<FragmentOrderThemeBinding, OrderThemeViewModel>()
