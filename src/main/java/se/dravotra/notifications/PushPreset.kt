/*
 * Names the presets a push payload can select through Gson. Each preset ties a serialized name to
 * a Product, a list of NotificationAction values and an optional NotificationProcessor class. Most
 * presets carry only their matching Product, with no actions and no processor. The jackpot and
 * promo presets reuse the Product of their base game, so they share its icon, color and group key.
 * On top of that, each adds a processor class: SportJackpotNotificationProcessor for the jackpot
 * presets and SportPromoNotificationsProcessor for the promo presets.
 */
package se.dravotra.notifications

import com.google.gson.annotations.SerializedName
import se.dravotra.notifications.injectors.SportJackpotNotificationProcessor
import se.dravotra.notifications.injectors.SportPromoNotificationsProcessor

/**
 * processor is stored as a Class, not an instance, so whatever uses it must create or look up the
 * processor itself.
 */
enum class PushPreset(
    val product: Product,
    val actions: List<NotificationAction> = emptyList(),
    val processor: Class<out NotificationProcessor>? = null
) {
    /**
     * Serialized names are the lowercase forms of the constant names. Gson maps a payload value
     * that matches no name to null rather than to a constant.
     */
    @SerializedName("default") DEFAULT(Product.DEFAULT),
    @SerializedName("stryktipset") STRYKTIPSET(Product.STRYKTIPSET),
    @SerializedName("europatipset") EUROPATIPSET(Product.EUROPATIPSET),
    @SerializedName("topptipset") TOPPTIPSET(Product.TOPPTIPSET),
    @SerializedName("maltipset") MALTIPSET(Product.MALTIPSET),
    @SerializedName("oddset") ODDSET(Product.ODDSET),
    @SerializedName("challenge") CHALLENGE(Product.CHALLENGE),
    @SerializedName("powerplay") POWERPLAY(Product.POWERPLAY),
    @SerializedName("bomben") BOMBEN(Product.BOMBEN),
    @SerializedName("matchen") MATCHEN(Product.MATCHEN),
    @SerializedName("bingo") BINGO(Product.BINGO),
    @SerializedName("casino") CASINO(Product.CASINO),
    @SerializedName("cosmopol") COSMOPOL(Product.COSMOPOL),
    @SerializedName("emtipset") EMTIPSET(Product.EMTIPSET),
    @SerializedName("eurojackpot") EUROJACKPOT(Product.EUROJACKPOT),
    @SerializedName("lordagsgodis") LORDAGSGODIS(Product.LORDAGSGODIS),
    @SerializedName("keno") KENO(Product.KENO),
    @SerializedName("langen") LANGEN(Product.LANGEN),
    @SerializedName("live") LIVE(Product.LIVE),
    @SerializedName("lotto") LOTTO(Product.LOTTO),
    @SerializedName("mixen") MIXEN(Product.MIXEN),
    @SerializedName("picknclick") PICKNCLICK(Product.PICKNCLICK),
    @SerializedName("poker") POKER(Product.POKER),
    @SerializedName("rubbet") RUBBET(Product.RUBBET),
    @SerializedName("skrapspel") SKRAPSPEL(Product.SKRAPSPEL),
    @SerializedName("tia") TIA(Product.TIA),
    @SerializedName("triss") TRISS(Product.TRISS),
    @SerializedName("vegas") VEGAS(Product.VEGAS),
    @SerializedName("vikinglotto") VIKINGLOTTO(Product.VIKINGLOTTO),
    @SerializedName("vmtipset") VMTIPSET(Product.VMTIPSET),
    @SerializedName("travgalopp") TRAVGALOPP(Product.TRAVGALOPP),
    @SerializedName("hastar") HASTAR(Product.HASTAR),
    @SerializedName("fulltraff") FULLTRAFF(Product.FULLTRAFF),
    @SerializedName("supportern") SUPPORTERN(Product.SUPPORTERN),
    /**
     * For example, the payload value "stryktipset_jackpot" gives Product.STRYKTIPSET, and with it
     * that product's icon, color and group key "STRYKTIPSET", plus the jackpot processor.
     */
    @SerializedName("stryktipset_jackpot") STRYKTIPSET_JACKPOT(
        Product.STRYKTIPSET,
        processor = SportJackpotNotificationProcessor::class.java
    ),
    @SerializedName("europatipset_jackpot") EUROPATIPSET_JACKPOT(
        Product.EUROPATIPSET,
        processor = SportJackpotNotificationProcessor::class.java
    ),
    @SerializedName("topptipset_jackpot") TOPPTIPSET_JACKPOT(
        Product.TOPPTIPSET,
        processor = SportJackpotNotificationProcessor::class.java
    ),
    @SerializedName("powerplay_jackpot") POWERPLAY_JACKPOT(
        Product.POWERPLAY,
        processor = SportJackpotNotificationProcessor::class.java
    ),
    /**
     * Promo presets mirror the jackpot presets product for product but point at the promo
     * processor.
     */
    @SerializedName("stryktipset_promo") STRYKTIPSET_PROMO(
        Product.STRYKTIPSET,
        processor = SportPromoNotificationsProcessor::class.java
    ),
    @SerializedName("europatipset_promo") EUROPATIPSET_PROMO(
        Product.EUROPATIPSET,
        processor = SportPromoNotificationsProcessor::class.java
    ),
    @SerializedName("topptipset_promo") TOPPTIPSET_PROMO(
        Product.TOPPTIPSET,
        processor = SportPromoNotificationsProcessor::class.java
    ),
    @SerializedName("powerplay_promo") POWERPLAY_PROMO(
        Product.POWERPLAY,
        processor = SportPromoNotificationsProcessor::class.java
    )
}
