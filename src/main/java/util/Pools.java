package util;

/**
 * Small object pools: acquire hands out a kept instance or makes a new one, release keeps it for
 * the next acquire while the pool has room.
 */
public class Pools {

    public interface Pool<T> {
        T acquire();

        void release(T element);
    }

    public interface PoolFactory<T> {
        T create();
    }

    /**
     * Released builders are emptied, so an acquired one always starts empty.
     */
    private static final Pool<StringBuilder> stringBuilderPool = new Pool<StringBuilder>() {
        private final Pool<StringBuilder> pool = create(new PoolFactory<StringBuilder>() {
            @Override
            public StringBuilder create() {
                return new StringBuilder();
            }
        }, 4);

        @Override
        public StringBuilder acquire() {
            return pool.acquire();
        }

        @Override
        public void release(StringBuilder element) {
            element.setLength(0);
            pool.release(element);
        }
    };

    public static <T> Pool<T> create(final PoolFactory<T> factory, int size) {
        final androidx.core.util.Pools.SynchronizedPool<T> pool = new androidx.core.util.Pools.SynchronizedPool<>(size);
        return new Pool<T>() {
            @Override
            public T acquire() {
                T element = pool.acquire();
                return element != null ? element : factory.create();
            }

            @Override
            public void release(T element) {
                pool.release(element);
            }
        };
    }

    public static Pool<StringBuilder> getStringBuilderPool() {
        return stringBuilderPool;
    }
}
