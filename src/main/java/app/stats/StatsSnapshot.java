package app.stats;

/**
 * Counters of a cache at one moment.
 */
public final class StatsSnapshot {
}
