/*
 * Captures a generic type at runtime. An anonymous subclass such as new
 * TypeToken<List<String>>(){} reads its own superclass type argument, while of(...) wraps a given
 * Type. Each token canonicalizes the type, derives its raw class and caches the hash, so equality
 * and hashing depend only on the canonical type.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    public final Type type;
    public final Class<? super T> rawType;
    /**
     * The hash is computed once from the canonical type, since type never changes after
     * construction.
     */
    final int cachedHash;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected TypeToken() {
        // When the generic superclass is a plain Class, no type argument was supplied, so
        // construction fails.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
          throw new RuntimeException("Missing type parameter.");
        }
        this.type = TypeHelper.canonicalize(((ParameterizedType)superclass)
                .getActualTypeArguments()[0]);
        this.rawType = (Class<? super T>)TypeHelper.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
      }

    private TypeToken(Type type) {
        this.type = TypeHelper.canonicalize(TypeWrapper.wrap(type));
        this.rawType = (Class<? super T>)TypeHelper.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final boolean equals(Object object) {
        return (object instanceof TypeToken)
                && TypeHelper.equals(this.type, ((TypeToken<?>)object).type);
    }

    @Override
    public final String toString() {
        return TypeHelper.typeToString(this.type);
    }

    public static TypeToken<?> of(Type type) {
        return new TypeToken<Object>(type);
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }
}
