package se.dravotra.tools.settings

/** The app's settings, as the profile's setting models hold them. */
class SettingsManager
