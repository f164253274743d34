// Stand-in for Google Play services' location service interface (not the real library): the
// binder proxy declares it and no member of it is called, so it has none.
package app.location;

public interface ILocationService {
}
