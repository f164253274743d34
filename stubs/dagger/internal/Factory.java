// Stand-in for Dagger's Factory interface that the merged RuStore pay library factories
// implement, not the real library: get() builds a new instance.
package dagger.internal;

import javax.inject.Provider;

public interface Factory<T> extends Provider<T> {
}
