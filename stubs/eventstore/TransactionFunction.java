// Stand-in for the event transport's store Function (not the real library): work run on the database.
package eventstore;

public interface TransactionFunction {
    Object apply(Object input);
}
