package top.role.android.ui.chart

/** 折线类型。 */
enum class ChartCurveType {
    /** 直线连接。*/
    Linear,
    /** 阶梯型。*/
    Step,
    /** 阶梯前。*/
    StepBefore,
    /** 阶梯后。*/
    StepAfter,
    /** 平滑曲线。*/
    Smooth,
}
