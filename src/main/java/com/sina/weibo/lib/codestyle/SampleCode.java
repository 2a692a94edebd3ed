package com.sina.weibo.lib.codestyle;

/**
 * 
 * {@link SampleCode}
 *
 * 示例类
 *
 */
public class SampleCode {
    /**
     * Holds the standard launcher intent action string.
     */
    public static final String ACTION_MAIN = "android.intent.action.MAIN";
    /**
     * 未授权
     * 没有授权
     */
    private static final int MSG_AUTH_NONE = 0;
    /**
     * 成功授权
     */
    private static final int MSG_AUTH_SUCCESS = 1;
    /**
     * 授权失败
     */
    private static final int MSG_AUTH_FAILED = 2;
    
    protected Object mObject0;
    
    /** 区块1. */
    private Object mSecond; // 第一行注释（英文版最多50字符）
   
    private Object mThird;
    
    private Object mFourth;
    
    private Object mFifth;
    
    /**
     * XXX功能.<br>
     * <p>
     * 备注：关于<code>我们的开发手册的注释格式的一些备注</code><br>
     * 我们的API开发手册直接使用javadoc导出的，所以有些注释格式需要用到html标签来实现<br>
     * 例如我这里强调一下某段文字，里面就使用HTML标签的<code>源码样式</code><br>
     * 我想要强调重点，就使用<strong>注意内容</strong><br>
     * <strong>注意：最重要的是，这个方法是线程安全</strong><br>
     * 我还想换行<br>
     * 最后再按照惯例换行<br>
     * 加上一些标签来方便开发者理解
     * @param p
     *             <code>P1请求参数</code>
     * @param q
     *             <code>Q参数</code>
     * @param r
     *            <code>R参数</code>
     */
    public void doSomething(int p, float q, String r) {
    }
    
    /**
     * Overload with no arguments; callers choose by argument list, not name.
     */
    protected void doSomething() {

    }
    /**测试注释使用*/
    private void doSomethingInternal(int p, float q) {
    }
}
