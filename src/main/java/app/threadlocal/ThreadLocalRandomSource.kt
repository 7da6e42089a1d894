/*
 * Supplies the calling thread's ThreadLocalRandom, so each thread gets its own generator.
 */
package app.threadlocal

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
  override val random: Random
    get() = ThreadLocalRandom.current()
}
