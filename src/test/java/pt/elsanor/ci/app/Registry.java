/*
 * Members whose allowed callers are listed as Clerk method signatures: the entry field, with
 * separate lists for reads and writes, and three methods with one or two invokers each.
 */
package pt.elsanor.ci.app;

import pt.elsanor.ci.zas.invokers.Invokers;
import pt.elsanor.ci.zas.invokers.InvokersForModifying;
import pt.elsanor.ci.zas.invokers.InvokersForQuerying;

public class Registry {

	@InvokersForQuerying("pt.elsanor.ci.app.Clerk.file()")
	@InvokersForModifying("pt.elsanor.ci.app.Clerk.file()")
	public String entry;

	@Invokers("pt.elsanor.ci.app.Clerk.file()")
	public void record() {
	}

	@Invokers("pt.elsanor.ci.app.Clerk.export()")
	public void export() {
	}

	@Invokers({ "pt.elsanor.ci.app.Clerk.shred()", "pt.elsanor.ci.app.Clerk.archive()" })
	public void archive() {
	}
}
