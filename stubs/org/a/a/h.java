package org.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see README) for the outside SOAP client library's object: an element, named in a namespace, with
 * properties in the order they were added. Only the members the app calls, and what j needs to write and read it.
 */
public class h {

    final String namespace, name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public h(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** adds the property name with its value */
    public void b(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    /** the value of the property name */
    public Object a(String name) {
        int i = names.indexOf(name);
        if (i < 0)
            throw new RuntimeException("no property " + name + " in " + this);
        return values.get(i);
    }

    /** the element's name, then its properties: name{id=1; link=...; } */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++)
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return text.append('}').toString();
    }
}
