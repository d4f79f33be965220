package unnamed

/**
 * MVP 的 Model：各页面的 Model 接口继承它，由 BaseFrameActivity/BaseFrameFragment 创建并交给 Presenter
 */
interface BaseModel
