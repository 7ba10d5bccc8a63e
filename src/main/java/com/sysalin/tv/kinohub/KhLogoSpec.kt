package com.sysalin.tv.kinohub

// Logo box of the row slot: area in dp², max width and height in dp.
object KhLogoSpec {
    /**
     * At the 150 dp max width, 2300 dp² allows about 15 dp of height.
     */
    const val ROW_AREA = 2300f
    const val ROW_MAX_W = 150f
    const val ROW_MAX_H = 34f
}
