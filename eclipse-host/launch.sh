#!/usr/bin/env bash
# Starts the license plug-in in a real Eclipse IDE workbench, with the example product bundle
# (example/) and the native CLL stand-in (target/libclljni.so). Needs Debian's libgtk-3-0 and
# libbatik-java; on a machine without a screen run it as: xvfb-run -a eclipse-host/launch.sh
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
host=$top/target/eclipse

[ -f target/cll.jar ] && [ -f target/libclljni.so ] || mvn -B -q package -DskipTests
if [ ! -d "$host/plugins" ]; then
	# the Eclipse platform bundles from Maven Central, without Maven's batik (no OSGi headers)
	mvn -B -q -f eclipse-host/pom.xml dependency:copy-dependencies -DoutputDirectory="$host/plugins" \
		-DexcludeGroupIds=org.apache.xmlgraphics -DexcludeArtifactIds=xml-apis-ext
fi

bundles=()
for jar in "$host"/plugins/*.jar /usr/share/java/batik-{css,util,i18n,gui-util}.jar; do
	case "$(basename "$jar")" in
	org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
	org.eclipse.core.runtime-*) start=@start ;;
	*) start= ;;
	esac
	bundles+=("reference:file:$jar$start")
done
bundles+=("reference:file:$top/target/cll.jar" "reference:file:$top/example/")

mkdir -p "$host/configuration" "$host/licenses"
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "osgi.install.area=file:$host/"
} > "$host/configuration/config.ini"

# the Equinox launcher stops the framework and exits with the application's code when the workbench
# closes; the extension registry it then saves is checked against changed plugin.xml files
framework=$(echo "$host"/plugins/org.eclipse.osgi-*.jar)
exec java -Dosgi.checkConfiguration=true -Dosgi.framework="file:$framework" -Djava.library.path="$top/target" \
	-cp "$(echo "$host"/plugins/org.eclipse.equinox.launcher-*.jar)" org.eclipse.equinox.launcher.Main -install "$host" \
	-configuration "$host/configuration" -data "$top/target/workspace" -consoleLog -nosplash -clean "$@"
