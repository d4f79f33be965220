/*
 * Shows the step-2 questions in a list and lets the user pick one option per question from a
 * bottom dialog. The questions load from showLoadingDialog only while the activity is on STEP_2,
 * and employmentLoadedNotify then fills the list and re-checks Next. Answers live in the view
 * model's employmentSelected map (question id to option id, -1 unanswered). The list adapter reads
 * that map and the option dialog writes it, so picks survive a reload within the same activity.
 * Next turns that map into the answer list and saves it.
 */
package cn.com.torrovo.page.user.asicOpenAccount.fragment

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.account.QuestionOption
import cn.com.torrovo.page.user.asicOpenAccount.viewmodel.OpenAccoAsicViewModel
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import unnamed.CheckState
import unnamed.EmploymentAdapter
import unnamed.FragmentAsicStepSecondBinding
import unnamed.OpenStep
import unnamed.OptionAdapter
import unnamed.ifNull
import unnamed.toIntSafe

/**
 * ASIC step 2: the employment and finance questions; each row opens its options in a bottom
 * list. Next, enabled once every question is answered, saves the answers and the activity moves
 * to step 3.
 */
class AsicStepSecondFragment : BaseMvvmBindingFragment<FragmentAsicStepSecondBinding>() {

    /**
     * Scoped to the activity, so every step fragment shares this instance along with its lists and
     * selections.
     */
    private val viewModel: OpenAccoAsicViewModel by activityViewModels()

    /**
     * Drives Next's enabled state. It starts disabled in initView and changes only through
     * updateNextButtonState.
     */
    private val checkState = CheckState()

    // The adapter shares the view model's selection map.
    private val employmentAdapter by lazy { EmploymentAdapter(viewModel.employmentSelected) }

    /**
     * One adapter serves every question's dialog. Its list, selected id and click listener are
     * replaced each time a question opens.
     */
    private val optionAdapter by lazy { OptionAdapter() }

    /**
     * Lazy, so requireActivity is called only at first use, when the fragment is attached.
     */
    private val optionDialog by lazy { BottomListDialog.Builder(requireActivity()).create() }

    override fun showLoadingDialog() {
        super.showLoadingDialog()
        // getEmploymentQuestionsApi cancels any earlier request of its own before sending a new
        // one.
        if (viewModel.currentStep == OpenStep.STEP_2) {
            viewModel.getEmploymentQuestionsApi()
        }
    }

    override fun getShowDelay(): Long = 0

    override fun initView() {
        binding.rvEmployment.layoutManager = LinearLayoutManager(requireContext())
        binding.rvEmployment.adapter = employmentAdapter
        // No required views are bound here, so Next changes only through checkState.update.
        checkState.initState(false)
            .bindButton(binding.tvNext)
            .onClick { saveStepData() }
    }

    override fun initListener() {
        super.initListener()
        // By the time this fires, the view model has seeded -1 for each new question id and kept
        // earlier picks.
        viewModel.employmentLoadedNotify.observe(this) {
            employmentAdapter.setList(viewModel.employmentList)
            updateNextButtonState()
        }
        employmentAdapter.setOnItemClickListener { _, _, position ->
            showEmploymentOptions(position)
        }
    }

    private fun showEmploymentOptions(mPosition: Int) {
        // A stale position returns without opening the dialog.
        val question = viewModel.employmentList.getOrNull(mPosition) ?: return
        val questionOptions = question.questionOptions ?: ArrayList<QuestionOption>()
        // The same toIntSafe conversion is used here, in updateNextButtonState and in
        // saveStepData, so all three read and write the same map keys.
        val questionId = question.questionId.toIntSafe()
        // -1 is passed when the question has no pick yet.
        optionAdapter.setSelectedId(viewModel.employmentSelected[questionId] ?: -1)
        optionAdapter.setList(questionOptions)
        // The listener is replaced on each open, so it captures this question's id and options.
        optionAdapter.setOnItemClickListener { _, _, position ->
            viewModel.employmentSelected[questionId] = questionOptions.getOrNull(position)?.id ?: -1
            // Only the tapped row is refreshed, since the adapter reads the shared map.
            employmentAdapter.notifyItemChanged(mPosition)
            optionDialog.dismiss()
            updateNextButtonState()
        }
        optionDialog.setTitle(question.desc.ifNull())
        optionDialog.setAdapter(optionAdapter)
        optionDialog.show()
    }

    // Next is enabled only when every question has a chosen option.
    private fun updateNextButtonState() {
        // The isNotEmpty check matters because all() on an empty list is true. Example: selections
        // {5: 3, 7: -1} give false, so Next stays disabled.
        checkState.update(
            viewModel.employmentList.isNotEmpty() && viewModel.employmentList.all {
                (viewModel.employmentSelected[it.questionId.toIntSafe()] ?: -1) != -1
            }
        )
    }

    private fun saveStepData() {
        // One entry per question, in list order. Example: question "5" with option 3 gives
        // {questionId=5, optionId=3}.
        val answers = viewModel.employmentList.map { question ->
            val questionId = question.questionId.toIntSafe()
            mapOf("questionId" to questionId, "optionId" to (viewModel.employmentSelected[questionId] ?: -1))
        }
        // goNext defaults to true, so a successful save makes the view model send the go-next-step
        // event.
        viewModel.saveDataApi(
            mapOf(
                "apiVersion" to 1,
                "step" to "2",
                "employmentAnswers" to answers
            )
        )
        // Tracked at tap time, before the save replies, using currentStep as the step name.
        viewModel.sensorsTrackClick()
    }
}
