/*
 * Drawable ids for the action icons, one property per ActionIcon constant under the same name.
 */
package se.dravotra.notifications

/** The drawable of each ActionIcon. */
object IconResources {
    val DEFAULT = R.drawable.ic_action_default
    val MINA_SPEL = R.drawable.ic_action_mina_spel
    val PAUSA = R.drawable.ic_action_pausa
    val INSTALLNINGAR = R.drawable.ic_action_installningar
}
