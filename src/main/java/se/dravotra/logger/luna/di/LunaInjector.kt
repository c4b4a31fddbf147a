package se.dravotra.logger.luna.di

/** Injects the Luna logger's users; the app's component is one. */
interface LunaInjector
