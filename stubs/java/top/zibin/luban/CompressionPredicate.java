package top.zibin.luban;

/**
 * Stand-in for Luban's CompressionPredicate (top.zibin.luban), a small replacement: decides whether
 * a path is compressed or passed through as it is.
 */
public interface CompressionPredicate {

    boolean apply(String path);
}
