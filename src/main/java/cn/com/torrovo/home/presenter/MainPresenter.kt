package cn.com.torrovo.home.presenter

/**
 * The presenter of the main page. Its work is in [MainPresenterMain].
 */
class MainPresenter : MainPresenterMain()
