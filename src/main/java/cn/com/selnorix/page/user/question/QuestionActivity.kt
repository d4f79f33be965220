/*
 * Shows a questionnaire as a vertical list and reacts to the result of submitting it. initViews
 * hands the presenter's dataList to a QuestionAdapter and then asks QuestionPresenter to fetch the
 * questions. The presenter refills that list and calls refreshList. Submitting sends the adapter's
 * selectMap to the presenter, whose reply comes back through showSubmitResult or
 * showIncorrectAnswerDialog. Depending on the reply, the screen finishes with a result, offers a
 * retry dialog or opens AccountManagerActivity. Both the title back arrow and system back first
 * open AccountManagerActivity when the "from" extra was "235".
 */
package cn.com.selnorix.page.user.question

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.AuditQuestionData
import cn.com.selnorix.databinding.ActivityQuestionBinding
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import unnamed.BackPressedCallback
import unnamed.DetailLinkInfo
import unnamed.QuestionAdapter
import unnamed.QuestionView

class QuestionActivity : BaseFrameActivity<QuestionPresenter, QusetionModel>(),
    QuestionView {

    /**
     * binding实体
     */
    private val binding: ActivityQuestionBinding by lazy{
        ActivityQuestionBinding.inflate(layoutInflater)
    }

    /**
     * Stays null until initViews runs, so every use goes through a safe call.
     */
    private var adapter: QuestionAdapter? = null
    /**
     * Filled from the "from" intent extra in initViews; when the extra is absent it stays empty
     * and the back handlers only finish.
     */
    private var sourcePage: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    override fun showSubmitResult(data: AuditQuestionData?) {
        // A null data falls into the else branch, as does any code other than the three listed;
        // that branch clears the chosen answers and redraws the list so the user starts over.
        when (data?.resultCode) {
            "V10033" -> {
                showFailedQuestionnaireDialog()
            }
            "V10034" -> {
                showIncorrectAnswerDialog(data.data.obj?.incorrectAnswerPrompt, data.data.obj?.jumpLink)
            }

            "V00000" -> {
                // Result code 101 and a true "submitResult" extra on this activity's own intent
                // tell the caller that the submission passed.
                setResult(101, intent.putExtra("submitResult", true))
                finish()
            }

            else -> {
                adapter?.selectMap?.clear()
                adapter?.notifyDataSetChanged()
            }
        }

    }

    private fun navigateToAccountManager() {
        val intent = Intent(this, AccountManagerActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an AccountManagerActivity already in the task is brought
        // forward and the activities above it are dropped, instead of a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        startActivity(intent)
        finish()
    }

    /**
     * The detail link and the confirm button both run navigateToAccountManager, which also
     * finishes this screen.
     */
    override fun showIncorrectAnswerDialog(msg: String?, link: String?) {
        GenericDialog.Builder()
            .setTitle(
                getString(R.string.you_have_not_passed_the_questionnaire)
            )
            .setDetailString(msg ?: "")
            .setDetailLinkInfo(
                DetailLinkInfo(
                    link,
                    ContextCompat.getColor(this, R.color.cd2fc61),
                    onClick = {
                        navigateToAccountManager()
                    }
                )
            )
            .setOneButton(true)
            .setOneButtonString(getString(R.string.confirm))
            .setOneButtonClick {
                navigateToAccountManager()
            }
            .show(this)
    }

    private fun showFailedQuestionnaireDialog() {
        GenericDialog.Builder()
            .setTitle(context.getString(R.string.failed_asic_questionnaire_title))
            .setDetailString(context.getString(R.string.failed_asic_questionnaire))
            .setLeftButtonString(context.getString(R.string.failed_asic_questionnaire_back))
            .setRightButtonString(context.getString(R.string.failed_asic_questionnaire_try_again))
            .setLeftClick {
                hideNetDialog()
                finish()
            }
            .setRightClick {
                // Retry resets the selections, scrolls back to the first question and fetches
                // again; the fetched list replaces the old one only when it is non-empty.
                adapter?.selectMap?.clear()
                adapter?.notifyDataSetChanged()

                binding.recyclerView.scrollToPosition(0)

                presenter.getQustionList()
            }
            .show(this)
    }

    override fun initViews() {
        super.initViews()
        val intent = getIntent()
        sourcePage = intent?.extras?.getString("from", "") ?: ""
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = QuestionAdapter(this, presenter.dataList)
        binding.recyclerView.adapter = adapter

        binding.layoutTitle.tvTitle.setText(getString(R.string.asic_questionnaire))

        binding.tvSubmit.setOnClickListener(this)
        binding.layoutTitle.ivLeft.setOnClickListener(this)

        presenter.getQustionList()

        // Applies the same "235" rule as the title back arrow in onClick, here for system back.
        onBackPressedDispatcher.addCallback(this, object:BackPressedCallback(true){
            override fun handleOnBackPressed() {
                if(sourcePage == "235") openActivity(AccountManagerActivity::class.java)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            R.id.ivLeft -> {
                if(sourcePage == "235") openActivity(AccountManagerActivity::class.java)
                finish()
            }

            R.id.tvSubmit -> {
                // A null selectMap is passed on unchanged; the presenter's size checks decide
                // whether anything is sent.
                presenter.submitAnswer(adapter?.selectMap)
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
    }
}
