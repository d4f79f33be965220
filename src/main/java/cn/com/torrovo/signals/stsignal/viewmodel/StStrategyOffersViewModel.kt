package cn.com.torrovo.signals.stsignal.viewmodel

/** The offers of a strategy being created or edited (StStrategyOffersActivity). */
class StStrategyOffersViewModel : StStrategyOffersViewModelMain()
