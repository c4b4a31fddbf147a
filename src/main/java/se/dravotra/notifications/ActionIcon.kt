/*
 * Action icon names; IconResources holds a drawable under each name.
 */
package se.dravotra.notifications

/** The icon of a notification action, as a push names it. */
enum class ActionIcon {
    DEFAULT,
    MINA_SPEL,
    PAUSA,
    INSTALLNINGAR
}
