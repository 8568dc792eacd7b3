/*
 * Spinner that can show its prompt in place of a selected item. setAdapter wraps the given adapter
 * in a dynamic proxy, then uses reflection to set the spinner's next and current selection to -1.
 * When the spinner asks for the view at a negative position, the proxy inflates a text row holding
 * the prompt; every other SpinnerAdapter call, including getView for positions zero and above, is
 * forwarded to the wrapped adapter unchanged.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that shows its prompt instead of a preselected item.
 */
public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // The wrapping happens before super.setAdapter, so the spinner only ever sees the proxy.
        final SpinnerAdapter adapter = newProxy(orig);

        super.setAdapter(adapter);

        // setNextSelectedPositionInt and setSelectedPositionInt are non-public AdapterView
        // methods, reached by reflection after the adapter is set; any lookup or call failure is
        // rethrown as a RuntimeException.
        try {
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt",int.class);
            m.setAccessible(true);

            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt",int.class);
            n.setAccessible(true);

            n.invoke(this, -1);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        // The proxy implements only SpinnerAdapter and uses the wrapped adapter's class loader;
        // passing null fails at obj.getClass() with a NullPointerException.
        return (SpinnerAdapter) Proxy
                .newProxyInstance(obj.getClass().getClassLoader(),
                        new Class[]{SpinnerAdapter.class},
                        new SpinnerAdapterProxy(obj));
    }

    protected class SpinnerAdapterProxy implements InvocationHandler {
        protected SpinnerAdapter obj;
        /**
         * getView is looked up once per proxy so that each invoked Method can be compared with it.
         */
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj) {
            this.obj = obj;

            try {
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args)
                throws Throwable
        {
            try {
                // Only getView with a negative position is intercepted; position -1 from the
                // cleared selection goes to the local getView, while position 2 goes to the
                // wrapped adapter. Exceptions thrown inside the wrapped adapter are unwrapped so
                // callers see the original.
                return m.equals(getView) &&
                        (Integer)(args[0]) < 0 ?
                        getView((Integer)(args[0]), (View)(args[1]), (ViewGroup)(args[2])) :
                        m.invoke(obj,args);
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent)
                throws IllegalAccessException {
            if (position < 0) {
                // Inflates the platform simple_spinner_item layout without attaching it and sets
                // the spinner prompt as its text; convertView is not reused here.
                final TextView v = (TextView) ((LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                return v;
            }

            return obj.getView(position, convertView, parent);
        }

    }
}
