package com.torverex.bi.table.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * 公共属性
 */
data class Style(
    @JSONField(name = "textColor")
    var textColor: String?, //颜色
    @JSONField(name = "background")
    var background: String?, //背景
    @JSONField(name = "textAlign")
    var textAlign: String?, //对齐 left center right
    var textSize: Float, //字号
    var bold: Boolean,
    var underline: Boolean,
    var border: Border?, //边框
    var borderWidth: Float,
    var borderStyle: String?, // solid dotted dashed
    var borderColor: String?,
    var paddingLeft: Int,  //内边距
    var paddingTop: Int,
    var paddingRight: Int,
    var paddingBottom: Int,
    var icon: String?,  //图标名
    var iconPosition: String?  //图标和文字的位置 left right
) {

}
