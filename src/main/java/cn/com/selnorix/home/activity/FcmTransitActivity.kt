/*
 * Routes a notification tap based on two checks: whether MainActivity is in the activity stack and
 * whether openType is "url". URL pushes forward tradeType, title, url and ruleId to HtmlActivity.
 * Other pushes forward fcm_type and fcm_data to SplashActivity when MainActivity is absent, or to
 * MainActivity when it is present. handleIntent runs from both onCreate and onNewIntent, so a
 * reused instance routes each new intent the same way, and the activity finishes after every
 * route.
 */
package cn.com.selnorix.home.activity

import android.content.Intent
import android.os.Bundle
import cn.com.selnorix.MainActivity
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.msg.PushParam
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.start.SplashActivity
import unnamed.ActivityStack

/**
 * Routes an FCM notification tap to the matching page.
 */
class FcmTransitActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fcm_transit)

        handleIntent(intent)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        // MainActivity's presence decides the cold path (Splash, or Main stacked under Html)
        // versus the warm path (Html or Main started directly).
        val isRunning = ActivityStack.getInstance().contains(MainActivity::class.java)

        // Absent extras give empty strings, so any openType other than exactly "url" takes the
        // push-type branch.
        val openType = intent?.extras?.getString("openType")?: ""
        val fcm_type=intent?.extras?.getString("fcm_type")?: ""
        // The safe cast yields null when fcm_data is absent or is not a PushParam.
        val fcm_data=intent?.extras?.getSerializable("fcm_data") as? PushParam

        if (!isRunning) {// app not running
            if (openType == "url") { // open custom url
                // Bundle.getInt returns 0 for a missing key, so the -1 fallback applies only when
                // the intent or its extras are null.
                val tradeType = intent?.extras?.getInt("tradeType")?: -1
                val title = intent?.extras?.getString("title")?: ""
                val url = intent?.extras?.getString("url")?: ""
                val ruleId = intent?.extras?.getString("ruleId")?:""
                val htmlIntent= Intent(this, HtmlActivity::class.java).apply {
                    val bundle = Bundle()
                    bundle.putInt("tradeType", tradeType)
                    bundle.putString("title", title)
                    bundle.putString("url", url)
                    bundle.putString("ruleId", ruleId)
                    putExtras(bundle)
                }

                //open MainActivity first, then open this html page
                startActivities(arrayOf(Intent(this, MainActivity::class.java), htmlIntent))

            } else {
                //jump to the page for the push type
                val splashIntent=Intent(this, SplashActivity::class.java)
                val bundle = Bundle()
                bundle.putString("fcm_type",fcm_type )
                // A fresh PushParam replaces a null one, so the forwarded bundle never carries
                // null fcm_data.
                bundle.putSerializable("fcm_data", fcm_data?: PushParam() )
                splashIntent.putExtras(bundle)

                startActivity(splashIntent)



            }
        } else { // app is running
            if (openType == "url") { // open custom url
                val tradeType = intent?.extras?.getInt("tradeType")?: -1
                val title = intent?.extras?.getString("title")?: ""
                val url = intent?.extras?.getString("url")?: ""
                val ruleId = intent?.extras?.getString("ruleId")?:""
                val htmlIntent= Intent(this, HtmlActivity::class.java).apply {
                    val bundle = Bundle()
                    bundle.putInt("tradeType", tradeType)
                    bundle.putString("title", title)
                    bundle.putString("url", url)
                    bundle.putString("ruleId", ruleId)
                    putExtras(bundle)
                }
                // MainActivity already exists, so only the html page is started on top of the
                // current stack.
                startActivity(htmlIntent)

            } else {
                //jump to the page for the push type

                val mainIntent=Intent(this, MainActivity::class.java)
                val bundle = Bundle()
                bundle.putString("fcm_type",fcm_type )
                bundle.putSerializable("fcm_data", fcm_data?: PushParam() )
                mainIntent.putExtras(bundle)

                startActivity(mainIntent)


            }
        }
        // Reached on every branch, so this activity closes right after starting the target page.
        finish()
    }
}
