// Stand-in for the work library's start-stop token (not the real library): identifies one run of a
// work item.
package app.tokens;

public final class WorkToken {
    public final String workSpecId;

    public WorkToken(String workSpecId) {
        this.workSpecId = workSpecId;
    }

    @Override
    public String toString() {
        return "WorkToken{" + workSpecId + "}";
    }
}
