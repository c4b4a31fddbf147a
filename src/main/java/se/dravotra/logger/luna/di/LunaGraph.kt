/*
 * Lets code reach the Luna injector through whatever implements this graph.
 */
package se.dravotra.logger.luna.di

/** Hands out the LunaInjector; the application is one. */
interface LunaGraph {
    fun lunaInjector(): LunaInjector
}
