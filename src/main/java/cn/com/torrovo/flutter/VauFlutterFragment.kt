/*
 * Keeps FlutterBoost fragments from changing system UI overlays, so the status bar stays as it is.
 */
package cn.com.torrovo.flutter

import com.idlefish.flutterboost.containers.FlutterBoostFragment

class VauFlutterFragment : FlutterBoostFragment() {

    companion object


    protected override fun onUpdateSystemUiOverlays() {
        //不要自动改变最上面状态栏的颜色
    }

}
