package app.core.startup

/** The activity that a StartupManager works for. */
interface StartupCallback
