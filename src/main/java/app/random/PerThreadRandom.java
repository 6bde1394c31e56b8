/*
 * Returns the Random held by this instance's own RandomHolder, cast from the holder's value.
 */
package app.random;

import java.util.Random;

public final class PerThreadRandom extends RandomProvider {
    private final RandomHolder holder = new RandomHolder();

    @Override
    public Random getRandom() {
        Object random = this.holder.get();
        return (Random)random;
    }
}
