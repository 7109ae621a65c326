/*
 * Accepts only names starting with report.log, which matches every file that createLogFile
 * creates.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class ReportLogFileFilter implements FilenameFilter {
	final ReportLogWriter outer;

	ReportLogFileFilter(ReportLogWriter outer) {
		this.outer = outer;
	}

	@Override public boolean accept(File dir, String name) {
		return name.startsWith("report.log");
	}
}
