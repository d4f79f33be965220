/*
 * Ties the question screen together: the presenter fetches the questions and submits answers keyed
 * by question index, and the model makes one network call for each.
 */
package cn.com.selnorix.page.user.question

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface QuestionContract  {

    abstract class  Presenter: BasePresenter(){
        abstract fun getQustionList()
        abstract fun submitAnswer(selectMap: MutableMap<Int, String>?)
    }

    interface Model: BaseModel {
        fun getQustionList(params: HashMap<String, Any>,  rd: ResponseCallback): Disposable
        fun submitAnswer(params: HashMap<String, Any>,  rd: ResponseCallback): Disposable
    }
}
