/*
 * Supplies a Random by casting whatever its RandomHolder's get() returns.
 */
package app.random

import app.holder.RandomHolder
import java.util.Random

class HolderRandomSource : RandomSource() {
  private val randomHolder = RandomHolder(2)
  override val random: Random
    get() = randomHolder.get() as Random
}
