// Stand-in for the crash reporting library's crash callback (xcrash.e_2, called by that letter
// name). The program only holds references of this type (diagnostics/ReportConfig); none of its
// members is called.
package xcrash;

public interface e_2 {
}
