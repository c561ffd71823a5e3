/*
 * Runs every per-problem report builder over one GC analysis result and gathers what they find
 * into public flags and a problem list for the report page. build creates each builder in turn and
 * processes it. The shared throughput builder is processed before the app-waiting,
 * sys-more-than-user and safepoint builders that take it. processErrors then turns each builder's
 * fire-drill icon, or the result's leak flags, into a boolean, appends the matching GCProblemType
 * and computes the happy-face verdict. Finally the premium-feature builder receives that problem
 * list, so build's order of steps matters throughout.
 */
package com.renvalor.diamondgc.reporter;

import com.renvalor.diamondgc.entity.GCAnalysisResult;
import com.renvalor.diamondgc.entity.GCProblemType;
import com.renvalor.diamondgc.entity.TimeUnitType;
import com.renvalor.diamondgc.util.GCUtil;
import com.renvalor.entity.GCThreshold;
import com.renvalor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class HTMLBuilders
{
	public static final String HTML_BUILDERS = "HTML_BUILDERS";
	
	/**
	 * Font Awesome icon markup; the fa-2x, fa-3x and fa-5x classes differ only in rendered size.
	 */
	public static final String HAPPY_FACE_2X = "<i class=\"fa fa-smile-o fa-2x\" data-toggle=\"tooltip\" "
			+ "data-placement=\"bottom\"></i>";
	public static final String FROWN_FACE_2X = "<i class=\"fa fa-frown-o fa-2x\" data-toggle=\"tooltip\" "
			+ "data-placement=\"bottom\"></i>";
	public static final String WARNING_2X = "<i class=\"fa fa-exclamation-triangle fa-2x\" data-toggle=\"tooltip\" "
			+ "data-placement=\"bottom\"></i>";
	
	
	public static final String HAPPY_FACE = "<i class=\"fa fa-smile-o fa-3x\" data-toggle=\"tooltip\" "
	                                        + "data-placement=\"bottom\"></i>";
	
    public static final String FROWN_FACE = "<i class=\"fa fa-frown-o fa-3x\" data-toggle=\"tooltip\" "
                                        + "data-placement=\"bottom\"></i>";
    
    public static final String FROWN_FACE_5X = "<i class=\"fa fa-frown-o fa-5x\" data-toggle=\"tooltip\" "
            					+ "data-placement=\"bottom\"></i>";
    
    
    public static final String LIGHTBULB_5X = "<i class=\"fa fa-lightbulb-o fa-5x\" data-toggle=\"tooltip\" "
			+ "data-placement=\"bottom\"></i>";

    public GCDurationHTMLBuilder gcDurationHTMLBuilder;
    public ConsecutiveFullGCHTMLBuilder consecutiveFullGCHTMLBuilder;
    public ThroughputHTMLBuilder throughputHTMLBuilder;
    public ApplicationWaitingHTMLBuilder appWaitingHTMLBuilder;
    public SysMoreUserTimeHTMLBuilder sysMoreUserTimeHTMLBuilder;
    public MetadataThresholdHTMLBuilder metadataThresholdHTMLBuilder;
    public EvacuationFailureIntelligence evacuationFailureIntelligence;
    public SafePointHTMLBuilder safePointIntelligence;
    public AllocationStallHTMLBuilder allocationStallHTMLBuilder;
    public GCCauseHTMLBuilder gcCauseHTMLBuilder;
    public PremiumFeatureHTMLBuilder premirumFeatureHTMLBuilder;
    public StringDedupHTMLBuilder stringdedupHTMLBuilder;
    public TimeFilterUIBuilder timeFilterUIOptionsBuilder;
    /**
     * processErrors only appends and nothing here clears the list, so calling build twice on one
     * instance adds the same problems again.
     */
    public List<GCProblemType> gcProblems = new ArrayList<GCProblemType>();
    public boolean isMemoryLeak, isMetaSpaceMemoryLeak, isConsecutiveFullGC, isLongPause, isThroughputSuffering, isAppWaitingForResources;
    public boolean isSysMoreThanUserTime, isMetadataGCThresholdHit, isEvacuationFailure;
    public boolean isSafePointFailure, isAllocationStall;
    
    /**
     * Boxed and null until processErrors has run.
     */
    public Boolean isHappyFace;
    
    public TimeUnitType tu;
    
    
    
    public void build(GCAnalysisResult gcResult, GCThreshold gcThreshold, HttpServletRequest req)
    {
        // The duration time unit is derived from the result first because the GC duration builder
        // needs it to format pauses.
        tu = WebJSONBuilder.durationTimeUnit(gcResult);
        gcDurationHTMLBuilder = new GCDurationHTMLBuilder();
        gcDurationHTMLBuilder.process(gcResult, gcThreshold, tu, req);

        consecutiveFullGCHTMLBuilder = new ConsecutiveFullGCHTMLBuilder();
        consecutiveFullGCHTMLBuilder.process(gcResult, req);

        // Must be processed before the app-waiting, sys-time and safepoint builders below, which
        // read from this same instance.
        throughputHTMLBuilder = new ThroughputHTMLBuilder();
        throughputHTMLBuilder.process(gcResult, req);
        
        appWaitingHTMLBuilder = new ApplicationWaitingHTMLBuilder();
        appWaitingHTMLBuilder.process(gcResult, throughputHTMLBuilder, req);
        
        sysMoreUserTimeHTMLBuilder = new SysMoreUserTimeHTMLBuilder();
        sysMoreUserTimeHTMLBuilder.process(gcResult, throughputHTMLBuilder, req);
        
        metadataThresholdHTMLBuilder = new MetadataThresholdHTMLBuilder();
        metadataThresholdHTMLBuilder.process(gcResult);
        
	      evacuationFailureIntelligence = new EvacuationFailureIntelligence();
	      evacuationFailureIntelligence.process(gcResult);
	      
	      safePointIntelligence = new SafePointHTMLBuilder();
	      safePointIntelligence.process(gcResult, throughputHTMLBuilder, req);
	      
	      allocationStallHTMLBuilder = new AllocationStallHTMLBuilder();
	      allocationStallHTMLBuilder.process(gcResult);
        
	      stringdedupHTMLBuilder = new StringDedupHTMLBuilder();
	   	  stringdedupHTMLBuilder.process(gcResult);
      
        gcCauseHTMLBuilder = new GCCauseHTMLBuilder();
        
        timeFilterUIOptionsBuilder = new TimeFilterUIBuilder();
        timeFilterUIOptionsBuilder.build(gcResult);
        
        // Has to come after every builder's process call because it reads their icons, and before
        // the premium-feature builder, which consumes gcProblems.
        processErrors(gcResult);
        
        premirumFeatureHTMLBuilder = new PremiumFeatureHTMLBuilder();
        premirumFeatureHTMLBuilder.process(gcProblems, gcResult);
    }
    
    
    /**
     * Relies on build having created every builder it reads; called on a fresh instance, the first
     * builder access throws a NullPointerException.
     */
    public void processErrors(GCAnalysisResult gcResult)
    {
    	this.isMemoryLeak = gcResult.isMemoryLeak();
    	if (isMemoryLeak)
    	{
    		gcProblems.add(GCProblemType.MEMORY_LEAK);
    	}
    	this.isMetaSpaceMemoryLeak = gcResult.isMetaSpaceMemoryLeak();
    	if (isMetaSpaceMemoryLeak)
    	{
    		// A metaspace leak adds the same MEMORY_LEAK type, so a result with both leak flags
    		// set puts MEMORY_LEAK in the list twice.
    		gcProblems.add(GCProblemType.MEMORY_LEAK);
    	}
    	// Each builder signals a detected problem by setting its fire-drill icon, so each flag
    	// follows StringUtil.isValid of that icon; for example ConsecutiveFullGCHTMLBuilder keeps
    	// "" unless it built its warning.
    	this.isConsecutiveFullGC = StringUtil.isValid(consecutiveFullGCHTMLBuilder.fireDrillIcon());
    	if (isConsecutiveFullGC)
    	{
    		gcProblems.add(GCProblemType.CONS_FULL_GC);
    	}
    	this.isLongPause = StringUtil.isValid(gcDurationHTMLBuilder.toLongPauseIcon());
    	if (isLongPause)
    	{
    		gcProblems.add(GCProblemType.LONG_PAUSE);
    	}
    	this.isThroughputSuffering = StringUtil.isValid(throughputHTMLBuilder.fireDrillIcon());
    	if (isThroughputSuffering)
    	{
    		gcProblems.add(GCProblemType.THROUGHPUT_SUFFERING);
    	}
    	this.isAppWaitingForResources = StringUtil.isValid(appWaitingHTMLBuilder.fireDrillIcon());
    	if (isAppWaitingForResources)
    	{
            gcProblems.add(GCProblemType.APP_WAITING_RESOURCES);
    	}
    	this.isSysMoreThanUserTime = StringUtil.isValid(sysMoreUserTimeHTMLBuilder.fireDrillIcon());
    	if (isSysMoreThanUserTime)
    	{
    		gcProblems.add(GCProblemType.SYS_MORE_USER_TIME);
    	}
    	this.isMetadataGCThresholdHit = StringUtil.isValid(metadataThresholdHTMLBuilder.fireDrillIcon());
    	if (isMetadataGCThresholdHit)
    	{
    		gcProblems.add(GCProblemType.METADATA_GC_THRESHOLD);
    	}
    	this.isEvacuationFailure = StringUtil.isValid(evacuationFailureIntelligence.fireDrillIcon());
    	if (isEvacuationFailure)
    	{
    		gcProblems.add(GCProblemType.EVACUATION_FAILURE);
    	}
    	
    	this.isSafePointFailure = StringUtil.isValid(safePointIntelligence.fireDrillIcon());
    	if (isSafePointFailure)
    	{
    		gcProblems.add(GCProblemType.SAFE_POINT_FAILURE);
    	}
    	
    	this.isAllocationStall = StringUtil.isValid(allocationStallHTMLBuilder.fireDrillIcon());
    	if (isAllocationStall)
    	{
    		gcProblems.add(GCProblemType.ALLOCATION_STALL);
    	}
    	
      // All flags are passed positionally with isMetaSpaceMemoryLeak last, so this order must
      // match GCUtil.isHappyFace's parameter list when flags are added.
      isHappyFace = GCUtil.isHappyFace(gcResult, 
              throughputHTMLBuilder,
              isMemoryLeak,
              isConsecutiveFullGC,
              isLongPause,
              isThroughputSuffering,
              isMetadataGCThresholdHit,
              isAppWaitingForResources,
              isEvacuationFailure,
              isSysMoreThanUserTime,
              isSafePointFailure,
              isAllocationStall,
              isMetaSpaceMemoryLeak);
    }
}
