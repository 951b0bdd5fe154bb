package it.mediaset.premiumplay.discretix.task;

/**
 * Outcome of a secure player task: a message for the user and whether the step passed.
 */
public class DxResult {
	public final String message;
	public final boolean passed;

	public DxResult(String message, Boolean passed) {
		this.message = message;
		this.passed = passed != null && passed;
	}
}
