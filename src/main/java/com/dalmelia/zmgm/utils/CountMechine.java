package com.dalmelia.zmgm.utils;

public class CountMechine {
	private int total;
	private int count;
	private boolean isCancle;
	private Runnable succCallBack;
	private Runnable failedCallBack;
	public CountMechine(int total,Runnable succCallBack){
		this.total=total;
		this.succCallBack=succCallBack;
	}
	public CountMechine(int total,Runnable succCallBack,Runnable failedCallBack){
		this.total=total;
		this.succCallBack=succCallBack;
		this.failedCallBack=failedCallBack;
	}
	public void count(){
		count++;
		// Success fires only when count lands exactly on total, so it runs once; later calls pass
		// it by, and a total of zero or less never fires.
		if(count==total&&!isCancle){
			succCallBack.run();
		}
	}
	public boolean failed(){
		// Cancellation is permanent: reset clears only the count, so success cannot fire after any
		// failure. True only for the first failure.
		boolean first=!isCancle;
		isCancle=true;
		if(getFailedCallBack()!=null){
			getFailedCallBack().run();
		}
		return first;
	}
	
	public void reset(){
		count=0;
	}
	public Runnable getFailedCallBack() {
		return failedCallBack;
	}

	public void setFailedCallBack(Runnable failedCallBack) {
		this.failedCallBack = failedCallBack;
	}
}
