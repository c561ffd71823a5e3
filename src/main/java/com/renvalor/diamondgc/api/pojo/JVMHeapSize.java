package com.renvalor.diamondgc.api.pojo;

/**
 * Allocated and peak sizes of each heap space; a space the JVM does not have is left out.
 */
public class JVMHeapSize {
	private GenSize youngGen;
	private GenSize oldGen;
	private GenSize permGen;
	private GenSize metaSpace;
	private GenSize total;

	public GenSize getYoungGen() {
		return youngGen;
	}

	public void setYoungGen(GenSize youngGen) {
		this.youngGen = youngGen;
	}

	public GenSize getOldGen() {
		return oldGen;
	}

	public void setOldGen(GenSize oldGen) {
		this.oldGen = oldGen;
	}

	public GenSize getPermGen() {
		return permGen;
	}

	public void setPermGen(GenSize permGen) {
		this.permGen = permGen;
	}

	public GenSize getMetaSpace() {
		return metaSpace;
	}

	public void setMetaSpace(GenSize metaSpace) {
		this.metaSpace = metaSpace;
	}

	public GenSize getTotal() {
		return total;
	}

	public void setTotal(GenSize total) {
		this.total = total;
	}
}
