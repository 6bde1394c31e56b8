/*
 * Declares an int source with unbounded and bounded draws. getShared returns the default supplied
 * by PlatformImpl, and defaultSource forwards every call to it.
 */
package app.random;

import platform.PlatformImpl;

import java.io.Serializable;

public abstract class RandomSource {
    /**
     * Created before shared is assigned, which works because each call looks up getShared() at
     * call time, not at construction.
     */
    public static final DelegatingSource defaultSource = new DelegatingSource();
    private static final RandomSource shared = PlatformImpl.Companion.defaultImpl();

    public abstract int nextInt();

    public abstract int nextIntBounded(int bound);

    public static final RandomSource getShared() {
        return shared;
    }

    public static final class DelegatingSource extends RandomSource implements Serializable {
        private DelegatingSource() {
        }

        @Override
        public int nextInt() {
            return RandomSource.getShared().nextInt();
        }

        @Override
        public int nextIntBounded(int bound) {
            return RandomSource.getShared().nextIntBounded(bound);
        }
    }
}
