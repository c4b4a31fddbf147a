/*
 * Lists the products a notification can belong to. Each product holds an optional big icon
 * drawable and maps to a color resource and a group key. DEFAULT has no icon and takes its color
 * from the caller. TRAVGALOPP and HASTAR share both icon and color. getGroupKey returns the
 * constant name, so all notifications for one product get the same key.
 */
package se.dravotra.notifications

/**
 * bigIcon is a drawable resource id, and it is null only for DEFAULT.
 */
enum class Product(val bigIcon: Int?) {
    DEFAULT(null),
    STRYKTIPSET(R.drawable.big_icon_stryktipset),
    EUROPATIPSET(R.drawable.big_icon_europatipset),
    TOPPTIPSET(R.drawable.big_icon_topptipset),
    MALTIPSET(R.drawable.big_icon_maltipset),
    ODDSET(R.drawable.big_icon_oddset),
    CHALLENGE(R.drawable.big_icon_challange),
    POWERPLAY(R.drawable.big_icon_powerplay),
    BOMBEN(R.drawable.big_icon_bomben),
    MATCHEN(R.drawable.big_icon_matchen),
    BINGO(R.drawable.big_icon_bingo),
    CASINO(R.drawable.big_icon_casino),
    COSMOPOL(R.drawable.big_icon_cosmopol),
    EMTIPSET(R.drawable.big_icon_emtipset),
    EUROJACKPOT(R.drawable.big_icon_eurojackpot),
    LORDAGSGODIS(R.drawable.big_icon_lordagsgodis),
    KENO(R.drawable.big_icon_keno),
    LANGEN(R.drawable.big_icon_langen),
    LIVE(R.drawable.big_icon_live),
    LOTTO(R.drawable.big_icon_lotto),
    MIXEN(R.drawable.big_icon_mixen),
    PICKNCLICK(R.drawable.big_icon_picknclick),
    POKER(R.drawable.big_icon_poker),
    RUBBET(R.drawable.big_icon_rubbet),
    SKRAPSPEL(R.drawable.big_icon_skrapspel),
    TIA(R.drawable.big_icon_tia),
    TRISS(R.drawable.big_icon_triss),
    VEGAS(R.drawable.big_icon_vegas),
    VIKINGLOTTO(R.drawable.big_icon_vikinglotto),
    VMTIPSET(R.drawable.big_icon_vmtipset),
    /**
     * TRAVGALOPP and HASTAR both use the galopp icon, so only their group keys tell them apart.
     */
    TRAVGALOPP(R.drawable.big_icon_galopp),
    HASTAR(R.drawable.big_icon_galopp),
    FULLTRAFF(R.drawable.big_icon_fulltraff),
    SUPPORTERN(R.drawable.big_icon_supporterntipset);

    /**
     * Every branch except DEFAULT returns a color resource id, while DEFAULT returns defaultColor
     * as given. A caller that passes a resolved color therefore gets a different kind of value
     * back only for DEFAULT. The when is exhaustive, so adding a constant without a branch here
     * fails to compile.
     */
    fun getColor(defaultColor: Int): Int {
        return when (this) {
            DEFAULT -> defaultColor
            STRYKTIPSET -> R.color.smoothie_red
            EUROPATIPSET -> R.color.electric_violet
            TOPPTIPSET -> R.color.orange_yellow
            MALTIPSET -> R.color.vibrant_blue
            ODDSET -> R.color.watermelon
            CHALLENGE -> R.color.fuselight
            POWERPLAY -> R.color.bright_blue
            BOMBEN -> R.color.banana_yellow
            MATCHEN -> R.color.vibrant_blue
            BINGO -> R.color.slime_green
            CASINO -> R.color.deep_blue
            COSMOPOL -> R.color.water_green
            EMTIPSET -> R.color.sputnik_black
            EUROJACKPOT -> R.color.vibrant_violet
            LORDAGSGODIS -> R.color.pink
            KENO -> R.color.red
            LANGEN -> R.color.langen
            LIVE -> R.color.live
            LOTTO -> R.color.light_orange
            MIXEN -> R.color.mixen
            PICKNCLICK -> R.color.picknclick
            POKER -> R.color.poker
            RUBBET -> R.color.purple
            SKRAPSPEL -> R.color.vision_green
            TIA -> R.color.tia
            TRISS -> R.color.chocolate
            VEGAS -> R.color.vegas
            VIKINGLOTTO -> R.color.grass_green
            VMTIPSET -> R.color.vm_case
            TRAVGALOPP -> R.color.big_stone
            FULLTRAFF -> R.color.fulltraff
            SUPPORTERN -> R.color.strawberry
            HASTAR -> R.color.big_stone
        }
    }

    /**
     * Uses toString, which is the constant name unless overridden; for example, STRYKTIPSET gives
     * "STRYKTIPSET", so renaming a constant changes its key.
     */
    fun getGroupKey() = this.toString()
}
