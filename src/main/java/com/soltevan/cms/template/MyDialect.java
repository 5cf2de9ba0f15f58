/*
 * Registers three Thymeleaf expression objects, fsmtag, fsm5tag and mytag, that templates can
 * call. Each one is backed by a service built on demand, and the two fsm objects receive the HTTP
 * request supplied at construction.
 */
package com.soltevan.cms.template;

import com.soltevan.service.FsmtagService;
import com.soltevan.service.MytagService;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.thymeleaf.context.IExpressionContext;
import org.thymeleaf.dialect.IExpressionObjectDialect;
import org.thymeleaf.expression.IExpressionObjectFactory;

public class MyDialect implements IExpressionObjectDialect {
   HttpServletRequest req;

 	public MyDialect() {
 		super();
 	}

 	/**
 	 * Templates that read request data need this constructor; with the no-argument one, req stays
 	 * null and null is passed to both fsm services.
 	 */
 	public MyDialect(HttpServletRequest req) {
 		super();
 		this.req = req;
 	}

    static final String FSMTAG = "fsmtag";
    static final String FSM5TAG = "fsm5tag";
    static final String MYTAG = "mytag";


    /**
     * These names are what Thymeleaf offers as expression objects, and each must have a matching
     * branch in buildObject.
     */
    final Set<String> names = new HashSet<String>() {
        private static final long serialVersionUID = -6016081516191148369L;

        {
        	add(MyDialect.FSMTAG);
        	add(MyDialect.FSM5TAG);
        	add(MyDialect.MYTAG);
        }
    };

    public String getName() {
        return "OreOreUtilDialect";
    }

    public IExpressionObjectFactory getExpressionObjectFactory() {
        return new IExpressionObjectFactory() {

            public Set<String> getAllExpressionObjectNames() {
                return MyDialect.this.names;
            }

            public Object buildObject(IExpressionContext context,
                                      String expressionObjectName) {

                if (MyDialect.FSMTAG.equals(expressionObjectName)) {
                    return new FsmtagService(MyDialect.this.req);
                } else if (MyDialect.FSM5TAG.equals(expressionObjectName)) {
                        return new Fsm5tagService(MyDialect.this.req);
                } else if (MyDialect.MYTAG.equals(expressionObjectName)) {
                    return new MytagService();
                }

                // Any other name yields null.
                return null;
            }

            public boolean isCacheable(final String expressionObjectName) {
                // Returning false keeps Thymeleaf from reusing a built object, so a new service is
                // created each time one is requested.
                return false;
            }

        };
    }
}
