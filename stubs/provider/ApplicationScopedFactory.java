// Stand-in for a dependency-injection factory (not the real library): hands out the application.
package provider;

import android.app.Application;

public class ApplicationScopedFactory implements ServiceProvider {
    public final Application application;

    public ApplicationScopedFactory(Application application) {
        this.application = application;
    }

    @Override
    public Object get() {
        return application;
    }
}
