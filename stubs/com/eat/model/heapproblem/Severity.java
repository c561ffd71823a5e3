// Stand-in: a type of an outside heap-analysis engine that can't be had (see README, stubs/).
// The engine's severity levels are not known; the code only passes the value on.
package com.eat.model.heapproblem;

public enum Severity {
}
